Rails.application.routes.draw do
  get 'users', to: 'users#index'
  post 'users', to: 'users#create'
  get 'users/:id', to: 'users#show'
  patch 'users/:id', to: 'users#update'
  delete 'users/:id', to: 'users#destroy'
  get "admin/posts", to: "admin/posts#index"
  delete "admin/posts/:post_id", to: "admin/posts#destroy"
  # ReportsController has no summary action
  get 'reports/summary', to: 'reports#summary'
end
