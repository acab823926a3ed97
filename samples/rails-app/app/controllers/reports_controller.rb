class ReportsController < ApplicationController
  def index
  end
end
